# Stands in for the DCS server; accounts and projects come from DATAFILE, the rest lives in memory.
# Usage: python3 dcs_server.py PORT DATAFILE (PORT 0 takes a free port)
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

data = json.load(open(sys.argv[2], encoding='utf-8'))
tokens, files = {}, {}


class Fail(Exception):
    pass


def handle(api, q):
    user = tokens.get(q.get('token'))
    if api == 'login':
        account = q.get('gitAccount')
        if account not in data['users'] or data['users'][account] != q.get('gitPwd'):
            raise Fail('402', '账号或密码错误')
        token = secrets.token_hex(16)
        tokens[token] = account
        return {'token': token, 'user': {'gitAccount': account}}
    if api == 'sendDcsModLog':
        print('log', user, q.get('method'), q.get('invokeResult'), q.get('failMessage'),
              file=sys.stderr, flush=True)
        return None
    if user is None:
        raise Fail('401', '未登录')
    mine = [p for p in data['projects'] if user in p['members']]
    if api == 'getProjectList':
        return mine
    number, meta, app = q.get('number'), q.get('metaType'), q.get('appNumber')
    if api == 'getProjectListByCloudAppNumber':
        return [p for p in mine if (number in p['appNumbers'] if meta == 'app' else p['ldcNumber'] == number)]
    if not any(app in p['appNumbers'] for p in data['projects']):
        raise Fail('501', '应用不属于任何项目')
    if not any(app in p['appNumbers'] for p in mine):
        raise Fail('403', '无权访问该应用')
    key = f'{app}/{meta}/{number}'
    file = files.get(key)
    if api == 'hasCheckOutByApp':
        return any(f['appNumber'] == app and f['holder'] == user for f in files.values())
    if api == 'checkIn':
        if file and file['holder'] != user:
            raise Fail('304', '未签出，不能签入')
        files[key] = dict(number=number, metaType=meta, ldcNumber=q.get('ldcNumber'), appNumber=app,
                          xml=q.get('xmlinfo'), holder=None)
        print('commit', user, key, q.get('changeLog'), file=sys.stderr, flush=True)
        return None
    if api == 'checkMetaExistGit':
        return file is not None
    if api == 'checkModifyNumber':
        return all(f['number'] != number for f in files.values())
    if api == 'checkMetaNumber':
        wanted = q.get('newNumber') if q.get('isModifyNumber') else number
        for k, f in files.items():
            if k != key and f['number'] == wanted:
                return {n: f[n] for n in ('number', 'metaType', 'ldcNumber', 'appNumber')}
        return None
    if file is None:
        raise Fail('404', '元数据不存在')
    if api == 'getMetaXml':
        return file['xml']
    if api == 'checkOut':
        if file['holder'] not in (None, user):
            raise Fail('303', '已被' + file['holder'] + '签出')
        file['holder'] = user
        return None
    if api == 'checkOutUserInfo':
        return file['holder'] and {'gitAccount': file['holder']}
    if api == 'modifyNumber':
        file['number'] = q.get('newNumber')
        files[f"{app}/{meta}/{file['number']}"] = files.pop(key)
        return None


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        q = json.loads(self.rfile.read(int(self.headers['Content-Length'])))
        try:
            answer = {'code': '200', 'data': handle(self.path[1:], q)}
        except Fail as e:
            answer = {'code': e.args[0], 'message': e.args[1]}
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(answer, ensure_ascii=False).encode('utf-8'))

    def log_message(self, *args):
        pass


server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
